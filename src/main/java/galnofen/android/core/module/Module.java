/*
 * A unit started with the Galnofen instance through its single boot method.
 */
package galnofen.android.core.module;

import galnofen.android.Galnofen;

public interface Module {
    void boot(Galnofen galnofen);
}
