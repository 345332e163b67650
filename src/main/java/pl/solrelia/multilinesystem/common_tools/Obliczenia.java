package pl.solrelia.multilinesystem.common_tools;

public class Obliczenia {
    /**
     * Never assigned in this class, so it adds its default 0.0.
     */
    private static double bias;

    // Współczynniki PID
    public static double Kp = 1;
    /**
     * The gains are public static fields, so a change affects every caller.
     */
    public static double Ki = 0.1;
    public static double Kd = 0.0001;

    /**
     * Oblicza nową wartość sterowania PID
     *
     * @param wartosc_docelowa Wartość docelowa (setpoint)
     * @param wartosc_odczytu  Aktualna wartość z pomiaru
     * @param uchyb_poprzedni  Poprzedni uchyb
     * @param calka_uchybu     Całka uchybu
     * @param dt               Czas próbkowania [s]
     * @return Tablica gdzie [0] to nowa wartość sterowania, a [1] to bieżący uchyb
     */
    public static double[] RegulacjaPID(double wartosc_docelowa, double wartosc_odczytu,
                                        double uchyb_poprzedni, double calka_uchybu, double dt) {

        // The integral including this step is not returned, so the caller must accumulate it.
        // Example: setpoint 10, reading 8, previous error 1, integral 0, dt 1 gives an error of 2
        // and an output of 2 + 0.2 + 0.0001 = 2.2001.
        double uchyb = wartosc_docelowa - wartosc_odczytu;

        // Zapezpieczenie przed dzieleniem przez zero
        double pochodna = (uchyb - uchyb_poprzedni) / Math.max(dt, 1e-9);

        // Oblicz nową wartość sterowania
        double nowa_wartosc_sterowania =
                (Kp * uchyb) +
                        (Ki * (calka_uchybu + uchyb * dt)) +
                        (Kd * pochodna) + bias;

        // Zwróć tablicę: [nowa wartość sterowania, bieżący uchyb]
        return new double[]{nowa_wartosc_sterowania, uchyb};
    }
}
