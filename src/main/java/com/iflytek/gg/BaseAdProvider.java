/*
 * Abstract base for AdProvider implementations, adding an enabled flag that starts true.
 */
package com.iflytek.gg;

public abstract class BaseAdProvider implements AdProvider {
    
    protected boolean enabled = true;
}
