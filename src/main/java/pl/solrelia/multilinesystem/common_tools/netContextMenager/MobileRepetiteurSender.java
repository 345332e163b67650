/*
 * Sends repeater data periodically on an Android Handler and stores the message text in a
 * RepetiteurInfoData taken from the StateContainer singleton. init must run first, on a thread
 * with a Looper, because it creates the Handler that every send method and close use. Each
 * Send_to_ call starts a loop that re-posts itself every 100 ms and looks the repeater up again
 * through ContextsHandle on each tick. The loops run until close removes all pending callbacks.
 */
package pl.solrelia.multilinesystem.common_tools.netContextMenager;

import android.os.Handler;

import pl.solrelia.commonTools.interfaces.RepetiteurSenderI;
import pl.solrelia.mcv.inspectionData.RepetiteurInfoData;
import pl.solrelia.mcv.repetytorValues.RH_rep;
import pl.solrelia.mcv.repetytorValues.ST20_rep;
import pl.solrelia.mcv.repetytorValues.TUZ_rep;
import pl.solrelia.mcv.repetytorValues.UNX_rep;
import pl.solrelia.multilinesystem.common_tools.Repetytor_IP;
import pl.solrelia.multilinesystem.singletons.ContextsHandle;
import pl.solrelia.multilinesystem.singletons.StateContainer;

public class MobileRepetiteurSender implements RepetiteurSenderI {
    private final RepetiteurInfoData rid;
    private Handler handler;

    public MobileRepetiteurSender() {
        // Keeps the object StateContainer holds at construction, so text set here is seen through
        // that shared object.
        rid = StateContainer.getInstance().repetiteurInfoData;
    }

    @Override
    public void init() {
        System.out.println("MobileRepetiteurSenderinit rid komunikat: " + rid.komunikat);
        handler = new Handler();
    }

    @Override
    public void Send_to_repetytorTuz(TUZ_rep repData) {
        // The first send comes after 100 ms, then one every 100 ms. A null repeater only skips
        // that tick, so sending starts once one is registered. Calling this twice runs two loops.
        handler.postDelayed(new Runnable() {
            public void run() {
                Repetytor_IP repetytor = ContextsHandle.getInstance().getRepetytor(rid);
                if (repetytor != null) {
                    repetytor.Send(repData);
                }
                handler.postDelayed(this, 100);
            }
        }, 100);
    }


    @Override
    public void Send_to_repetytorUnx(UNX_rep repData) {
        handler.postDelayed(new Runnable() {
            public void run() {
                Repetytor_IP repetytor = ContextsHandle.getInstance().getRepetytor(rid);
                if (repetytor != null) {
                    repetytor.Send(repData);
                }
                handler.postDelayed(this, 100);
            }
        }, 100);
    }


    @Override
    public void Send_to_repetytorRh(RH_rep repData) {
        handler.postDelayed(new Runnable() {
            public void run() {
                Repetytor_IP repetytor = ContextsHandle.getInstance().getRepetytor(rid);
                if (repetytor != null) {
                    repetytor.Send(repData);
                }
                handler.postDelayed(this, 100);
            }
        }, 100);
    }

    @Override
    public void Send_to_repetytorST(ST20_rep repData) {
        handler.postDelayed(new Runnable() {
            public void run() {
                Repetytor_IP repetytor = ContextsHandle.getInstance().getRepetytor(rid);
                if (repetytor != null) {
                    System.out.println("MobileRepetiteurSenderrid: " + rid.komunikat);
                    repetytor.Send(repData);

                }
                handler.postDelayed(this, 100);
            }
        }, 100);
    }

    @Override
    public void setKomunikat(String text, int przerwa) {
        if (text == null) {
            System.out.println("MobileRepetiteurSendersetKomunikat: null string");
            // A null text is stored as the four-letter word null rather than passed on.
            text = "null";
        }
        rid.setKomunikat(text, przerwa);
    }

    @Override
    public void close() {
        // A null token removes every pending runnable and message, stopping all send loops started
        // through this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getMessage() {
        return rid.getMessage();
    }

    @Override
    public String getMessageAsJSON() {
        // Wraps the message in braces, so getMessage must return key-value pairs: for a message
        // "a":1 the result is {"msg":{"a":1}}.
        return "{\"msg\":{" + getMessage() + "}}";
    }
}
