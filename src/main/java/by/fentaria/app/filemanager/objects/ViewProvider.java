/*
 * Lets an object supply a View through one getter.
 */
package by.fentaria.app.filemanager.objects;

import android.view.View;

public interface ViewProvider {
    View getView();
}
