package com.ex.jo.showdb.view;

class IncreaseTask implements Runnable {
    final IncreaseClickListener clicker;

    IncreaseTask(IncreaseClickListener clicker) {
        this.clicker = clicker;
    }

    /**
     * Steps the factor by one, as one picker step does: the picker, the factor text and the
     * factor in use follow.
     */
    public void run() {
        this.clicker.adapter.increaseFactor();
        this.clicker.adapter.notifyDataSetChanged();
    }
}
