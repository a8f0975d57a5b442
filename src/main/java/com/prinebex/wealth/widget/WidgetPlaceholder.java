/*
 * Empty package-private class that declares no members or behavior.
 */
package com.prinebex.wealth.widget;

class WidgetPlaceholder {
}
