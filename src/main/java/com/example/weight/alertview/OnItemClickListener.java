package com.example.weight.alertview;

public interface OnItemClickListener {
    // position: the item's index, or -1 for cancel.
    void onItemClick(Object o, int position);
}
