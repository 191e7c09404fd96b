/*
 * Holds the input capabilities of the camera source within the scanner capabilities.
 */
package org.calnolin.scan.library.escl.models;

public class Camera {

    public InputSourceCaps CameraInputCaps;

}
