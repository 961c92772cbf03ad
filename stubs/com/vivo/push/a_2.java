/*
 * Stand-in for vivo's IPushActionListener (obfuscated as a_2): a(state), 0 = done.
 */
package com.vivo.push;

public interface a_2 {
    void a(int state);
}
