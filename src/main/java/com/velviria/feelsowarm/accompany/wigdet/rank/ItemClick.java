/*
 * Empty interface with no methods; ItemClickLayout implements it.
 */
package com.velviria.feelsowarm.accompany.wigdet.rank;

public interface ItemClick {
}
