/*
 * A PeekIterator that is always exhausted. It is tied to the ForNode it was made for only so that
 * toString can name it.
 */
package com.norsarix.templateengine.compile;

import com.norsarix.util.PeekIterator;

import java.util.NoSuchElementException;

/**
 * The iterator of a loop that can yield no value.
 */
class EmptyIterator implements PeekIterator {

    private final ForNode owner;

    EmptyIterator(ForNode owner) {
        this.owner = owner;
    }

    public boolean hasNext() {
        return false;
    }

    public Object next() {
        // next and current throw, as Iterator requires once hasNext is false.
        throw new NoSuchElementException();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public Object current() {
        throw new NoSuchElementException();
    }

    public boolean hasCurrent() {
        return false;
    }

    public String toString() {
        // The owner's own toString supplies the text inside the parentheses.
        return "EmptyIterator(" + owner + ")";
    }
}
