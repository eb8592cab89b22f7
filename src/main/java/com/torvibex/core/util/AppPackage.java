/*
 * Returns the running application's package name through the shared instance.
 */
package com.torvibex.core.util;

final public class AppPackage extends AppHolder {

    public static String getPackageName(){
        return app.getPackageName();
    }

}
