package com.ex.jo.showdb.view;

class IncreaseTask implements Runnable {
    final IncreaseClickListener clicker;

    IncreaseTask(IncreaseClickListener clicker) {
        this.clicker = clicker;
    }

    /**
     * The factor changes only in the adapter; the picker and the saved factor are not updated
     * here.
     */
    public void run() {
        this.clicker.adapter.increaseFactor();
        this.clicker.adapter.notifyDataSetChanged();
    }
}
