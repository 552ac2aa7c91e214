// Stand-in for the TopOn ad info (not the real SDK): carries nothing.
package com.anythink.core.api;

public class ATAdInfo {
}
