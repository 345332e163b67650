/*
 * A lazily created singleton that steps the motor output speeds up or down for whichever sides
 * mainDriver marks as under test. Each side is clamped between 0 and maxSpeed. setMainDriver must
 * be called before faster or slower. setPomiarST20 only stores its argument. The stop and
 * tested-flag methods do nothing and report false.
 */
package pl.solrelia.commonTools.inspectionLogic.speedTest;

import pl.solrelia.commonTools.drivers.MainDriver;
import pl.solrelia.commonTools.inspectionLogic.Pomiar_ST20;
import pl.solrelia.commonTools.interfaces.SpeedTestControllerI;

public class SpeedTestController implements SpeedTestControllerI {

    private SpeedTestController() {
    }
    /**
     * Volatile so that double-checked locking publishes a fully constructed instance to other
     * threads.
     */
    private static volatile SpeedTestController instance;
    public static SpeedTestController getInstance() {
        if (instance == null) {
            synchronized (SpeedTestController.class) {
                if (instance == null) {
                    instance = new SpeedTestController();
                }
            }
        }
        return instance;
    }

    MainDriver mainDriver;
    Pomiar_ST20 pomiarST20;
    final int maxSpeed = 6_000;

    public void setMainDriver(MainDriver mainDriver) {
        this.mainDriver = mainDriver;
    }

    public void setPomiarST20(Pomiar_ST20 pomiarST20) {
        this.pomiarST20 = pomiarST20;
    }

    @Override
    public void faster(boolean faster) {
        // The argument chooses the step size, not the direction: true means 100 and false means
        // 10, and slower works the same way.
        final int step;
        if (faster) {
            step = 100;
        } else {
            step = 10;
        }

        if (mainDriver.badanie_lewa_strona) {
            // Example: HZ_l at 5950 plus 100 gives 6050, which is at least 6000, so HZ_l is set to
            // 6000. Each side is handled independently in the same call.
            if (mainDriver.HZ_l + step >= maxSpeed) {
                mainDriver.HZ_l = maxSpeed;
            } else {
                mainDriver.HZ_l += step;
            }
        }
        if (mainDriver.badanie_prawa_strona) {
            if (mainDriver.HZ_p + step >= maxSpeed) {
                mainDriver.HZ_p = maxSpeed;
            } else {
                mainDriver.HZ_p += step;
            }
        }
    }

    @Override
    public void slower(boolean slower) {
        final int step;
        if (slower) {
            step = 100;
        } else {
            step = 10;
        }

        if (mainDriver.badanie_lewa_strona) {
            // Example: HZ_l at 5 minus 10 would go below zero, so it is set to 0.
            if (mainDriver.HZ_l - step <= 0) {
                mainDriver.HZ_l = 0;
            } else {
                mainDriver.HZ_l -= step;
            }
        }
        if (mainDriver.badanie_prawa_strona) {
            if (mainDriver.HZ_p - step <= 0) {
                mainDriver.HZ_p = 0;
            } else {
                mainDriver.HZ_p -= step;
            }
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isLeftTested() {
        return false;
    }

    @Override
    public boolean isRightTested() {
        return false;
    }

    @Override
    public void setLeftTested(boolean tested) {
    }

    @Override
    public void setRightTested(boolean tested) {
    }
}
