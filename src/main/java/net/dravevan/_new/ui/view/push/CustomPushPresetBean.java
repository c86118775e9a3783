/*
 * A mutable, serializable bean that holds one custom push preset's id, uuid, name and command
 * text. Lombok generates a builder, getters, setters, and both a no-argument and an all-argument
 * constructor.
 */
package net.dravevan._new.ui.view.push;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class CustomPushPresetBean implements Serializable {

    private static final long serialVersionUID = -3239482112375706304L;

    private Long pushPresetId;
    private String uuid;
    private String pushPresetName;
    private String commands;

    /**
     * The text lists id, name and commands only; uuid is left out.
     */
    @Override
    public String toString() {
        return "CustomPushPresetBean{" +
                "pushPresetId=" + pushPresetId +
                ", pushPresetName='" + pushPresetName + '\'' +
                ", commands='" + commands + '\'' +
                '}';
    }
}
