/*
 * Checks text typed as an entity name. The text must be a non-empty Java identifier. Once an
 * entity being edited has been set, the text also must not match the name of any other child of
 * the file set's first root entity. Callers set the edited entity before validating so that the
 * duplicate check can skip it.
 */
package com.mathworks.mde.deploytool.filesetui;

import com.mathworks.mde.deploytool.model.EntityInstance;
import com.mathworks.mde.deploytool.model.FileSetInstance;
import com.mathworks.mwswing.validation.Validatable;
import com.mathworks.mwswing.validation.Validity;

final class DefaultEntityValidatable implements Validatable {
    private final FileSetInstance fInstance;
    private EntityInstance fEntityBeingEdited;

    DefaultEntityValidatable(FileSetInstance instance) {
        fInstance = instance;
    }

    public void setEntityBeingEdited(EntityInstance entityBeingEdited) {
        fEntityBeingEdited = entityBeingEdited;
    }

    /**
     * Example: "2abc" fails the start check, and "ab-c" fails at the '-' at index 2. "abc" passes
     * unless a sibling other than the edited entity is already named "abc".
     */
    public Validity validateText(String text) {
        /* Disallow zero-length names. */
        if (text.length() == 0) {
            return Validity.INVALID;
        }

        /*
         * Disallow names that don't start with Java identifier
         * characters.
         */
        if (!Character.isJavaIdentifierStart(text.charAt(0))) {
            return Validity.INVALID;
        }

        /*
         * Look through non-starting characters, disallowing any name
         * with characters that aren't part of a Java identifier.
         */
        for (int i = 1; i < text.length(); i++) {
            if (!Character.isJavaIdentifierPart(text.charAt(i))) {
                return Validity.INVALID;
            }
        }

        /*
         * Disallow duplicate entity names.
         */
        if (fEntityBeingEdited != null) {
            // Only the first root entity's children are searched. If getRootEntities is empty,
            // iterator().next() throws.
            EntityInstance rootEntity = fInstance.getRootEntities().iterator().next();
            for(EntityInstance entity : fInstance.getChildren(rootEntity)) {
                if (!entity.equals(fEntityBeingEdited) && entity.getName().equals(text)) {
                    return Validity.INVALID;
                }
            }
        }

        return Validity.VALID;
    }

    public Validity getValidityWhenBlank() {
        return Validity.INVALID;
    }
}
