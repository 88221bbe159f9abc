package com.ex.jo.showdb.view;

class DecreaseTask implements Runnable {
    final DecreaseClickListener clicker;

    DecreaseTask(DecreaseClickListener clicker) {
        this.clicker = clicker;
    }

    /**
     * The factor changes only in the adapter; the picker and the saved factor are not updated
     * here.
     */
    public void run() {
        this.clicker.adapter.decreaseFactor();
        this.clicker.adapter.notifyDataSetChanged();
    }
}
