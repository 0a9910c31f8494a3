// Stand-in for the host platform's entity metadata: the name of an entity and its database route.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {

    String getName();

    String getDBRouteKey();
}
