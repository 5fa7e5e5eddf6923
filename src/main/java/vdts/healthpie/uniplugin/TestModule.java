/*
 * Holds one shared, mutable static code, 1000, for page results.
 */
package vdts.healthpie.uniplugin;

public class TestModule {
    // NativePageActivity 返回时的结果码
    public static int REQUEST_CODE = 1000;
}
