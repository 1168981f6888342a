/*
 * Holds the EmployeeDao for one session, built from the master's configuration. Each session gets
 * its own identity scope of the requested type.
 */
package cn.obsaren.energon.dao.generate;

import cn.obsaren.energon.reslib.dao.Employee;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig employeeDaoConfig;
    private final EmployeeDao employeeDao;

    public DaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        // The clone keeps the identity scope set up on the next line local to this session, rather
        // than shared through the master's map.
        employeeDaoConfig = daoConfigMap.get(EmployeeDao.class).clone();
        employeeDaoConfig.initIdentityScope(identityScopeType);
        employeeDao = new EmployeeDao(employeeDaoConfig, this);
        // Registering lets the base session's generic entity methods send Employee objects to this
        // DAO.
        registerDao(Employee.class, employeeDao);
    }
    
    public EmployeeDao getEmployeeDao() {
        return employeeDao;
    }
    
}
