/*
 * Stand-in for the obfuscated support library's ViewPager page-change listener: a(position) tells
 * the page shown.
 */
package android.support.v4.view;

public interface au {
    void a(int position);
}
