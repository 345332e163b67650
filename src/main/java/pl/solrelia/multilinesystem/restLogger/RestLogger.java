/*
 * Formats each info or error message as a timestamped line and hands it to a RestService, which
 * owns the background thread that posts it. stopThread passes shutdown through to that service.
 */
package pl.solrelia.multilinesystem.restLogger;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.solrelia.commonTools.Logger;

public class RestLogger implements Logger {


    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    volatile int counter =0;
    RestService restService = null;

    public RestLogger(String ip, Context context) {
        restService = new RestService(ip, context);
    }

    /**
     * Each line reads TIME <yyyy-MM-dd HH:mm:ss.SSS> random <counter> <level> <text>. The counter
     * starts at 0 and rises by one per line.
     */
    private void log(String message){
        Date now = new Date();
        String timeInfo = sdfDate.format(now);
        restService.addToQueue("TIME " + timeInfo +" random "+ counter +" "+ message);
        counter++;
    }

    public void stopThread(){
        restService.stopThread();
    }

    @Override
    public void logInfo(String message) {
        log( "INFO " +message) ;

    }

    public void logError(String message){
        log( "ERROR " +message) ;
    };

    @Override
    public void error(String TAG, String message) {

    }


}
