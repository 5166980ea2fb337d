/*
 * A model type that adds no members to IPVModel.
 */
package com.ps.consul.eclipse.core.model;

public interface IPVFamilyModel extends IPVModel {

}
