/*
 * Implements the file factory interface with an empty class body.
 */
package com.zennera.geofencing.core.object_factory;

import com.zennera.geofencing.lib_zennera.javaz.interfaces.IFileFactory;

public class FileFactory implements IFileFactory {

}
