// Stand-in for the PlayHaven SDK's PHContent: the content unit that a request displays.
package com.playhaven.src.publishersdk.content;

public class PHContent {
}
