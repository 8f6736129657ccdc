// Stand-in for TakePhoto's InvokeListener (com.jph.takephoto.permission.InvokeListener): asked before
// each pick whether its permissions are there (usually through PermissionManager.checkPermission).
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
