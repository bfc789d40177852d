package com.ka1.app.feature.home

/**
 * Holds the bottom layer kind that currently owns the dialogue bottom area.
 */
internal class DialogueBottomOwnerMemory(initial: DialogueBottomKind) {
    /**
     * Starts at the constructor value and changes only by direct reassignment.
     */
    var owner: DialogueBottomKind = initial
}
