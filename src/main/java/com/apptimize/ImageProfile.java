package com.apptimize;

/**
 * Class with no members; only its type itself can be used.
 */
class ImageProfile {
}
