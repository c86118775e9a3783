/*
 * Top-level shape of the PRTG table.json reply: prtg-version and treesize are mapped by explicit
 * names, devices by field name. PRTGImporter reads only devices. Since PRTGDevice defines no
 * equals, the Set keeps every parsed row, and toString prints null devices as null.
 */
package net.dravevan._new.application.sync.adapter.importer.prtg;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * PRTG devices response model
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class PRTGResponse {

    @JsonProperty("prtg-version")
    private String prtgVersion;

    @JsonProperty("treesize")
    private int treeSize;

    private Set<PRTGDevice> devices;

    @Override
    public String toString() {
        return "PRTGResponse{" +
                "prtgVersion='" + prtgVersion + '\'' +
                ", treeSize=" + treeSize +
                ", devices=" + (Objects.isNull(devices) ? "null" : Arrays.toString(devices.toArray())) +
                '}';
    }

}
