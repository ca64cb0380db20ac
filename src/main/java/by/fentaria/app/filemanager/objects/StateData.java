/*
 * Serializable description of a root: its folder, the drawer item ID that selects it, and the
 * title and label shown for it.
 */
package by.fentaria.app.filemanager.objects;

import androidx.annotation.Keep;

import java.io.File;
import java.io.Serializable;

@Keep
public class StateData implements Serializable {
    private static final long serialVersionUID = 6730924127062230227L;

    public File rootFile;
    public int drawerItemId;
    public String title;
    public String label;
}
