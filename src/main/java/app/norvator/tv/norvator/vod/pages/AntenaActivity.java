/*
 * VodActivity subclass that adds no behaviour of its own.
 */
package app.norvator.tv.norvator.vod.pages;

public class AntenaActivity extends VodActivity {
}
