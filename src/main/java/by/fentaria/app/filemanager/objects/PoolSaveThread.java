/*
 * Writes a MainPool to MainPool.getSaveFile() on its own thread while holding MainPool.RW_LOCK.
 */
package by.fentaria.app.filemanager.objects;

import by.fentaria.app.filemanager.utils.FileUtils;

class PoolSaveThread extends Thread {
    final MainPool pool;

    PoolSaveThread(MainPool pool) {
        super();
        this.pool = pool;
    }

    @Override
    public void run() {
        synchronized (MainPool.RW_LOCK) {
            FileUtils.writeSerializable(pool, MainPool.getSaveFile());
        }
    }
}
