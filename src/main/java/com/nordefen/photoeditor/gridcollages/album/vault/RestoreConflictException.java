/*
 * Unchecked signal that a restore target already exists; VaultDataManager catches it and retries
 * at a conflict path.
 */
package com.nordefen.photoeditor.gridcollages.album.vault;

public class RestoreConflictException extends RuntimeException {
}
