/*
 * Two public HltResultsIn values, created eagerly so neither starts out null.
 */
package pl.solrelia.mcv.results;

public class ResultHlt  {
    public HltResultsIn Do_wyslania_L=new HltResultsIn();
    public HltResultsIn Do_wyslania_P=new HltResultsIn();
}
