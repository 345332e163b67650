package pl.solrelia.commonTools;

import lombok.Value;

/**
 * Device data sent in the lantern broadcast: manufacturer, model, Android release and SDK level.
 */
@Value
public class BuilderInfo {
    String buildManufacturer;
    String buildModel;
    String buildVersionRelease;
    String buildVersionSdkInt;
}
