/*
 * Process-wide holder, reached through getInstance, of SMB share settings and a jcifs context for
 * reaching the share. setOptions builds the base CIFSContext with 1000 ms timeouts on a background
 * thread. setAuthed then derives authed from it with NTLM credentials, and the username and
 * password setters rebuild it. setSambaIp rewrites the share URL and the derived CI folder path.
 */
package pl.solrelia.multilinesystem.singletons;

import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.Configuration;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;

public class SambaData {
    private static volatile SambaData instance = null;
    /**
     * volatile so that credentials written on one thread are seen by the setOptions thread when it
     * builds authed.
     */
    volatile String domain = "";
    volatile String username = "username";
    volatile String password = "password";

    String ciFolder = "CI";
    String resultFolder = "RES";
    String mainFolder = "OTC-LAN";

    String ciPath;

    String smbUrl = "smb://192.168.1.15/SharedFolder/";
    boolean append = false;
    Configuration cfg;
    volatile CIFSContext authed;
    Properties properties;
    volatile CIFSContext context;

    private SambaData(){
    }

    public static SambaData getInstance(){
        // Double Check Locking
        if(instance == null){
            synchronized(SambaData.class){
                if(instance == null){
                    instance = new SambaData();
                }
            }
        }
        return instance;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Unlike the username and password setters, this does not rebuild authed. A new domain takes
     * effect only at the next setAuthed call.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        setAuthed();

    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        setAuthed();

    }
    public String getSmbUrl() {
        return smbUrl;
    }

    public void setSambaIp(String IP) {
        smbUrl = "smb://" + IP +"/"+ mainFolder + "/";
        setCiPath()   ;
    }

    public void setSmbUrl(String smbUrl) {
        this.smbUrl = smbUrl;

    }

    public String getCiFolder() {
        return ciFolder;
    }

    public String getResultFolder() {
        return resultFolder;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    /**
     * Does nothing while context is null, that is, before the setOptions thread finishes.
     * synchronized so that overlapping setter calls build authed one at a time.
     */
    public synchronized void setAuthed() {
        CIFSContext context = this.context;
        if(context != null) {
            this.authed = context.withCredentials(new NtlmPasswordAuthenticator(getDomain(), getUsername(), getPassword()));
        }
    }

    public String getCiPath() {
        return ciPath;
    }

    public void  setCiPath() {
        String ciPath = getSmbUrl();
        // Appends the CI folder only when the URL does not already end with it, so a second call
        // leaves the path unchanged.
        if(!ciPath.endsWith("/" + getCiFolder()+ "/"))
            ciPath+=ciFolder + "/";
        if(!ciPath.endsWith("/")){
            ciPath +=  "/";
        }

        this.ciPath = ciPath;
    }

    public CIFSContext getAuthed() {
        return authed;
    }

    public void setOptions() {
        // Returns immediately, and context and authed stay null until the thread finishes. A
        // CIFSException ends that thread with context never set.
        new Thread(() -> {
            properties = new Properties();

            properties.setProperty("jcifs.smb.client.connTimeout", "1000");
            properties.setProperty("jcifs.smb.client.soTimeout", "1000");
            properties.setProperty("jcifs.smb.client.responseTimeout", "1000");


            try {
                cfg = new PropertyConfiguration(properties);
            } catch (CIFSException e) {
                throw new RuntimeException(e);
            }

            context = new BaseContext(cfg);

            setAuthed();
        }).start();

    }
}
