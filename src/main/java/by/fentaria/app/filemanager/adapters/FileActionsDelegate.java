/*
 * Handles clicks on file list rows. The icon and a long press toggle a file in the shared buffer,
 * a tap on the card opens a folder or a file, and the menu icon pops up actions chosen by file
 * type. Any gesture on a file that cannot be read plays a shake animation on the row's icon
 * instead. openFolder is protected so subclasses can change what opening a folder does.
 */
package by.fentaria.app.filemanager.adapters;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import by.fentaria.app.filemanager.App;
import by.fentaria.app.filemanager.R;
import by.fentaria.app.filemanager.objects.FileAction;
import by.fentaria.app.filemanager.utils.FileUtils;
import by.fentaria.app.filemanager.utils.PopupUtils;

import java.io.File;
import java.util.List;

public class FileActionsDelegate implements View.OnClickListener, View.OnLongClickListener {

    public static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    private final FragmentActivity activity;
    /**
     * The animator is loaded once, and each use clones it so shakes on different rows get their
     * own animator and target.
     */
    private final AnimatorSet shakeAnimator;

    public FileActionsDelegate(FragmentActivity activity) {
        this.activity = activity;
        shakeAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.shake);
    }

    private void toggleBuffer(File file, View checkbox) {
        if (!file.canRead()) {
            AnimatorSet animator = shakeAnimator.clone();
            animator.setTarget(checkbox);
            animator.start();
            return;
        }

        List<File> bufferFiles = App.getPool().getBufferFiles().getValue();

        // A readable file is added when absent and removed when present, so each call flips its
        // buffer state.
        if (bufferFiles.contains(file)) {
            App.getPool().removeFromBuffer(file);
        } else {
            App.getPool().addToBuffer(file);
        }
    }

    private void openFile(File file) {
        FileUtils.openFile(activity, file);
    }

    @Override
    public final void onClick(View v) {
        // Rows tag their file under R.id.tag_file on the card, the icon and the menu view, so this
        // one listener serves all three.
        File file = (File) v.getTag(R.id.tag_file);
        // The view id decides the gesture: imageView1 is the icon, cardView is the row itself, and
        // imageView2 is the menu button.
        switch (v.getId()) {
            case R.id.imageView1:
                toggleBuffer(file, v);
                break;
            case R.id.cardView:
                if (file.canRead()) {
                    if (file.isDirectory()) {
                        openFolder(file);
                    } else {
                        openFile(file);
                    }
                } else {
                    AnimatorSet animator = shakeAnimator.clone();
                    animator.setTarget(v.findViewById(R.id.imageView1));
                    animator.start();
                }
                break;
            case R.id.imageView2:
                showActionMenu(v, file);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long-pressed view is the row, so the icon to shake is found inside it. Returning
        // true consumes the press.
        File file = (File) v.getTag(R.id.tag_file);
        toggleBuffer(file, v.findViewById(R.id.imageView1));
        return true;
    }

    private void showActionMenu(View view, File file) {
        if (!file.canRead()) {
            // The menu button's parent row holds the icon that shakes.
            ViewGroup parent = (ViewGroup) view.getParent();
            AnimatorSet animator = shakeAnimator.clone();
            animator.setTarget(parent.findViewById(R.id.imageView1));
            animator.start();
            return;
        }

        FileAction[] menu;
        // The checks run in order, so a folder named like x.apk still gets shortcutMenu. Only
        // plain files reach the preview check, and anything not previewable falls to mediaMenu.
        if (file.isDirectory()) {
            menu = FileAction.shortcutMenu;
        } else if (file.getName().endsWith(".apk")) {
            menu = FileAction.apkMenu;
        } else if (FileUtils.isPreviewable(file)) {
            menu = FileAction.fileMenu;
        } else {
            menu = FileAction.mediaMenu;
        }

        final FileAction[] items = menu;
        // The popup position indexes the same array that was shown.
        PopupUtils.showPopupMenu(menu, view, (parent, view1, position, id) -> {
            FileAction action = items[position];
            FileAction.performWithFiles(activity, action, null, null, file);
        });
    }

    protected void openFolder(File folder) {
        // listFiles returns null when the path cannot be listed, for example on an I/O error. In
        // that case a short toast appears and the stack is unchanged.
        if (folder.listFiles() == null) {
            Toast.makeText(activity, ":(", Toast.LENGTH_SHORT).show();
        } else {
            App.getPool().addFolderToStackFiles(folder);
        }
    }
}
