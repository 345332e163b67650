package pl.solrelia.mcv.Calibration;

import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

// Calibration data: bidirectional RH offsets, multi-point weight calibration, sensors and a checksum.
@Data
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public final class Kalibracja {
    /**
     * All fields are final, so Lombok generates no setters and a constructor taking every field in
     * declaration order; reordering fields reorders its parameters.
     */
    int rh_bidirection_offset_L, rh_bidirection_offset_P;

    boolean waga_przez_wiele_pkt; // Enables the multi-point weight calibration curves.
    double waga_przez_wiele_pkt_offset_x;
    double waga_przez_wiele_pkt_offset_y;

    List<ArrayOfPunkt> kalibracja_wagi_krzywe;

    Sensor UNX, TUZ_LL, TUZ_LP, TUZ_PL, TUZ_PP, RH_L, RH_P, RH_L_Hz, RH_P_Hz,
    BMS_nacisk, BMS_cisnienie, BTT,
    WAGA_1, WAGA_2, WAGA_3, WAGA_4, WAGA_5, WAGA_6, WAGA_7, WAGA_8;

    int suma_kontrolna; // Checksum.
}
