package pl.solrelia.commonTools.latarnia;

import lombok.Value;

/**
 * A device announced by a lantern broadcast; address is the sender's IP padded to 15 characters.
 */
@Value
public class LanternInfo {
    String name;
    String version;
    String serialNumber;
    String address;
}
