/*
 * Lazily created, process-wide singleton that holds one flag; callers read and set it through
 * getInstance().
 */
package pl.solrelia.mcv;

public class MultilineUtils {
    boolean restConnceted;

    /**
     * The field must be volatile for the double-checked locking in getInstance; without it,
     * another thread could see a partly constructed object.
     */
    private static volatile MultilineUtils instance;

    private MultilineUtils(){}

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static MultilineUtils getInstance(){
        if(instance == null){
            synchronized(MultilineUtils.class){
                if (instance == null){
                    instance = new MultilineUtils();
                }
            }
        }
        return instance;
    }

    public boolean isRestConnceted() {
        return this.restConnceted;
    }

    public void setRestConnceted(boolean restConnceted) {
        this.restConnceted = restConnceted;
    }
}
