package com.torvibex.core.arch.model.base;

/**
 * A base model class.
 */
public class BaseModel {
}
