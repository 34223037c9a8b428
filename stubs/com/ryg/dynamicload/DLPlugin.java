// Stand-in for dynamic-load-apk's plugin interface (not served): this app only passes it around.
package com.ryg.dynamicload;

public interface DLPlugin {
}
