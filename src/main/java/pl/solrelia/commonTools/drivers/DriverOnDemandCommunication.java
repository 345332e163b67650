package pl.solrelia.commonTools.drivers;

public interface DriverOnDemandCommunication {

    /**
     * Dekodowanie i weryfikacja danych pochodzących bezpośrednio z wyjścia COM urządzenia
     * */
    void Analiza_odebranych_danych(byte c);

}
