package net.dravevan._new.application.push.domain;

import java.util.Set;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import net.dravevan.common.lang.Identity;

/**
 * Devices of a push preset whose last push printed the same output, with that output.
 */
@Getter
@Setter
@NoArgsConstructor
public class PushOutputGroupModel {

    private Identity pushPresetReference;
    private String name;
    private String output;
    private Set<OutputGroupDeviceModel> devices;

    @Override
    public String toString() {
        return "PushOutputGroupModel{" +
                "pushPresetReference=" + pushPresetReference +
                ", name='" + name + '\'' +
                ", devices=" + devices +
                '}';
    }
}
