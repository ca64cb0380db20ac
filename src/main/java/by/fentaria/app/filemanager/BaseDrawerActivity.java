/*
 * Base activity for screens with a navigation drawer. onCreate inflates the subclass layout,
 * installs the toolbar with a menu icon as the action bar, and restores the checked drawer item
 * from the shared pool state. Drawer clicks go through selectItem, which asks the subclass to
 * handle the item. Only if it was handled does it move the check mark, record the id and retitle
 * the action bar. The toolbar's home button opens the drawer.
 */
package by.fentaria.app.filemanager;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.log.Logger;

import com.google.android.material.navigation.NavigationView;

public abstract class BaseDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    protected DrawerLayout drawerLayout;
    protected Toolbar toolbar;
    /**
     * onCreate replaces this with the id saved in the pool state, and selectItem uses it to find
     * the item to uncheck.
     */
    private int drawerItemId = getDefaultDrawerItemId();
    private NavigationView navigationView;

    protected abstract boolean handleMenuItem(MenuItem menuItem);

    protected abstract int getLayoutId();

    protected abstract int getDefaultDrawerItemId();

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        return selectItem(menuItem, true);
    }

    protected MenuItem findMenuItem(int id) {
        return navigationView.getMenu().findItem(id);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must contain views with the ids toolbar, drawer_layout and nav_view,
        // because each is looked up and then used directly.
        setContentView(getLayoutId());

        toolbar = findViewById(R.id.toolbar);
        Drawable drawerIcon = AppCompatResources.getDrawable(toolbar.getContext(), R.drawable.vector_menu);
        toolbar.setNavigationIcon(drawerIcon);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);
        Logger.StaticLogger.warning("getHeaderCount", navigationView.getHeaderCount());
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();
        drawerItemId = App.getPool().getState().drawerItemId;
        MenuItem item = menu.findItem(drawerItemId);
        Logger.StaticLogger.verbose("savedInstanceState != null item=", item);
        // An id that the menu does not contain leaves every item unchecked.
        if (item != null) item.setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Once the toolbar is the support action bar, its navigation icon reports clicks as
        // android.R.id.home.
        if (id == android.R.id.home) {
            openDrawer();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    @Deprecated
    public void refreshNavigationTextColor() {
        if (navigationView != null) {
            // Sets the item text colors back to their own current value.
            ColorStateList colors = navigationView.getItemTextColor();
            navigationView.setItemTextColor(colors);
        }
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public final boolean selectItem(MenuItem menuItem, boolean animated) {

        boolean handled = handleMenuItem(menuItem);

        if (handled) {
            MenuItem currentItem = findMenuItem(drawerItemId);
            // Unchecking the previously recorded item first means only the newly handled item ends
            // up checked.
            if (currentItem != null) currentItem.setChecked(false);

            menuItem.setChecked(true);
            //		Set action bar title
            drawerItemId = menuItem.getItemId();
            // The title comes from the pool state rather than from the item, so it shows whatever
            // the state holds after handleMenuItem ran.
            getSupportActionBar().setTitle(App.getPool().getState().title);

            //		Close the drawer
            if (animated) {
                // The drawer closes 200 ms later on this thread's looper. With animated false, the
                // drawer is left as it is.
                new Handler().postDelayed(this::closeDrawer, 200);
            }
        }

        // Returning handled from onNavigationItemSelected tells NavigationView whether to show the
        // item as selected.
        return handled;
    }
}
