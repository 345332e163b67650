package pl.solrelia.mcv.Calibration;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

// One calibration curve: points given as parallel arrays, x[i] mapped to y[i].
@Data
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class ArrayOfPunkt {
    double[] x;
    double[] y;
}
