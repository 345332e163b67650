/*
 * Contract for the activity that shared code drives: a login dialog, device highlighting by tag
 * and Fragment switching.
 */
package pl.solrelia.multilinesystem.singletons;

import androidx.fragment.app.Fragment;

public interface ActivityWithLoginDialog {

    void showLoginDialog();

    void updatePresentsInfo();

    void highlightSelectedDev(String deviceButTag);

    void pokazanieEkranuHome();

    void scroolMenuToHome();

    void switchConntent(Fragment fragment);
}
