package pl.solrelia.mcv.Calibration;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

// Calibration of a single sensor: raw AD points and the values they map to.
@Data
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class Sensor {

	/**
	 * Lombok's constructor takes fields in declaration order; reordering them changes it.
	 */
	int AD_zero;

	int AD_max1;
	int AD_max2;
	double val_max1;
	double val_max2;

	int filtrowanie;
}
