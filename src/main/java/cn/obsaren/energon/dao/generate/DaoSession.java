package cn.obsaren.energon.dao.generate;

import cn.obsaren.energon.reslib.dao.Employee;

import java.util.Map;

import org.a.a.b.d_2;
import org.a.a.c_2;

public class DaoSession extends c_2 {

    private final org.a.a.c.a_2 employeeDaoConfig;
    private final EmployeeDao employeeDao;

    public DaoSession(org.a.a.a.a_2 db, d_2 identityScopeType, Map<Class<? extends org.a.a.a_2<?, ?>>, org.a.a.c.a_2>
            daoConfigMap) {
        super(db);
        // Throws NullPointerException if the map has no entry for EmployeeDao. The DaoMaster
        // constructor registers that class.
        employeeDaoConfig = daoConfigMap.get(EmployeeDao.class).a();
        employeeDaoConfig.a(identityScopeType);
        employeeDao = new EmployeeDao(employeeDaoConfig, this);
        a(Employee.class, employeeDao);
    }
    
    public EmployeeDao getEmployeeDao() {
        return employeeDao;
    }
    
}
