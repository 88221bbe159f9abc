package com.ex.jo.showdb.view;

class DecreaseTask implements Runnable {
    final DecreaseClickListener clicker;

    DecreaseTask(DecreaseClickListener clicker) {
        this.clicker = clicker;
    }

    /**
     * Steps the factor by one, as one picker step does: the picker, the factor text and the
     * factor in use follow.
     */
    public void run() {
        this.clicker.adapter.decreaseFactor();
        this.clicker.adapter.notifyDataSetChanged();
    }
}
