/* Stand-in for the host application's type (the host is not to be had): marks a model tree node that a
   search may start from. */
package com.xj.anylogic.objectmodel.support.search;

public interface ISearchTarget {
}
