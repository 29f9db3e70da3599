package com.solrenex.techscouttouch;

/**
 * Interface that allows a fragment to tap into when the back button is pressed.
 */
public interface IOnBackPressed {
    /**
     * @return Return true if we handled the button press or false if the fragment manager should do it.
     */
    boolean onBackPressed();
}
