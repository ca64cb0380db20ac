package by.fentaria.app.filemanager;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Keeps the pool's current position in step with the selected page.
 */
class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    final MainActivity activity;

    PageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        App.getPool().setCurrentFilePosition(position);
    }
}
