/*
 * Lombok @Data on a class with no fields, so equals treats every two instances as equal.
 */
package pl.solrelia.commonValues.calibration;

import lombok.Data;

@Data
public class Calibration {
}
