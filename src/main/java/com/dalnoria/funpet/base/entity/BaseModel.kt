/*
 * Open Serializable root that lets models such as BannerItem travel in Intent extras and Bundles.
 */
package com.dalnoria.funpet.base.entity

import java.io.Serializable

open class BaseModel : Serializable
