// Stand-in for DataFixerUpper's Type (the library can't be had here): only named as the data-fixer argument of BlockEntityType.Builder.build.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
