/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.prinebex.wealth.lock;

class LockMarker {
}
