/*
 * Stand-in for the showcase library's ShowcaseConfig (not served by a registry).
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
