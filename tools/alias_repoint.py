import re, json, os, sys, collections
ROOT='src/main/java'  # run from the repo root, after tools/alias_parse_groups.py
groups=json.load(open('/tmp/alias_groups.json'))
elsewhere=set(re.findall(r'^- ([A-Za-z0-9_.]+) →', open('../shared/analysis/elsewhere.md').read(), re.M))
alias={}   # fqn -> home fqn
skipped_groups=[]
for g in groups:
    home=g['home']
    homeneq=any(n and f'{p}.{s}'==home for s,p,n in g['names'])
    if homeneq or 'NOT one thing' in g['note']:
        skipped_groups.append(home); continue
    for s,p,n in g['names']:
        f=f'{p}.{s}'
        if n: continue
        if p.startswith('com.nostra13'): continue
        if f in elsewhere and s!='FileUtil' and f!='frame.common.util.DndTimeSetListener': continue  # elsewhere.md's targets lack these members
        if f==home: continue
        assert f not in alias or alias[f]==home, (f, alias.get(f), home)
        alias[f]=home
homes=set(alias.values())
# package -> {simple: fqn} for same-package detection
bypkg=collections.defaultdict(dict)
for f in alias:
    p,s=f.rsplit('.',1); bypkg[p][s]=f
# also homes (for same-package use of home: nothing to do)
tok=re.compile(r'''(//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\\n])*"|'(?:\\.|[^'\\\n])*')''', re.S)
def code_sub(text, fn):
    out=[]; last=0
    for m in tok.finditer(text):
        out.append(fn(text[last:m.start()])); out.append(m.group(0)); last=m.end()
    out.append(fn(text[last:])); return ''.join(out)
def code_only(text):
    return tok.sub(' ', text)
existing=set()
for dp,dn,fns in os.walk(ROOT):
    for fn in fns:
        if fn.endswith('.java'):
            existing.add(os.path.relpath(os.path.join(dp,fn),ROOT)[:-5].replace('/','.'))
log=[]; changed=0; problems=[]
for dp,dn,fns in os.walk(ROOT):
  for fn in fns:
    if not fn.endswith('.java'): continue
    path=os.path.join(dp,fn); src=open(path,encoding='utf-8').read()
    m=re.search(r'^\s*package\s+([\w.]+)\s*;',src,re.M); pkg=m.group(1) if m else ''
    imports=re.findall(r'^import\s+([\w.]+)\s*;',src,re.M)
    imp_simple={i.rsplit('.',1)[1]:i for i in imports}
    body=code_only(src)
    declared=set(re.findall(r'\b(?:class|interface|enum)\s+(\w+)',body))
    renames={}  # simple -> home simple
    holder=[]
    newimports=[]  # home fqns to ensure
    lines=src.split('\n'); newlines=[]; seen_imports=set(imports)
    ren_imports={}
    for i in imports:
        if i in alias:
            h=alias[i]; ren_imports[i]=h
            s=i.rsplit('.',1)[1]; hs=h.rsplit('.',1)[1]
            if s!=hs: renames[s]=hs
        else:
            # nested import of alias
            for k in range(i.count('.'),0,-1):
                pre=i.rsplit('.',k)[0]
                if pre in alias:
                    ren_imports[i]=alias[pre]+i[len(pre):]; break
    # same-package uses
    for s,f in bypkg.get(pkg,{}).items():
        if s in imp_simple or s in declared: continue
        if re.search(r'(?<![\w.])'+s+r'\b',body):
            h=alias[f]; hs=h.rsplit('.',1)[1]
            if s!=hs: renames[s]=hs
            if h.rsplit('.',1)[0]!=pkg: newimports.append(h)
            log.append(f'samepkg {path} {s} -> {h}')
    # holder form S.Other. where Other is another home's simple name (e.g. PreferenceStore.NetworkUtil.x)
    for s_ in list(renames):
        for hf in homes:
            os_=hf.rsplit('.',1)[1]
            if os_==renames[s_]: continue
            if re.search(r'(?<![\w.])'+s_+r'\s*\.\s*'+os_+r'\s*\.', body):
                holder.append((s_,os_))
                if hf.rsplit('.',1)[0]!=pkg: newimports.append(hf)
    if not ren_imports and not renames and not newimports: continue
    # conflicts: a rename target simple name already imported as a different class
    final_imports=set()
    for i in imports: final_imports.add(ren_imports.get(i,i))
    for h in newimports: final_imports.add(h)
    simp=collections.defaultdict(set)
    for i in final_imports: simp[i.rsplit('.',1)[1]].add(i)
    bad=[k for k,v in simp.items() if len(v)>1]
    if bad: problems.append(f'CONFLICT {path} {[(k,simp[k]) for k in bad]}'); continue
    for hs in set(renames.values()):
        if hs in declared: problems.append(f'DECLCONFLICT {path} {hs}')
    # rewrite import lines
    done=set(); out=[]
    for ln in lines:
        mm=re.match(r'^(\s*import\s+)([\w.]+)(\s*;.*)$',ln)
        if mm and not ln.lstrip().startswith('import static'):
            i=mm.group(2); ni=ren_imports.get(i,i)
            if ni in done and i in ren_imports: continue  # duplicate dropped
            if ni in done and i not in ren_imports: out.append(ln); continue
            done.add(ni); out.append(mm.group(1)+ni+mm.group(3) if ni!=i else ln); continue
        out.append(ln)
    # add new imports after package or last import
    add=[h for h in dict.fromkeys(newimports) if h not in done]
    if add:
        idx=None
        for k,ln in enumerate(out):
            if re.match(r'^\s*import\s',ln): idx=k
        if idx is None:
            for k,ln in enumerate(out):
                if re.match(r'^\s*package\s',ln): idx=k; break
            ins=['']+['import '+h+';' for h in add] if idx is not None else ['import '+h+';' for h in add]
        else:
            ins=['import '+h+';' for h in add]
        out[idx+1:idx+1]=ins
    text='\n'.join(out)
    # split header (through last import) from rest for renaming
    hm=list(re.finditer(r'^\s*import\s[^\n]*$',text,re.M))
    cut=hm[-1].end() if hm else 0
    head,rest=text[:cut],text[cut:]
    def fn(code):
        for s_,os_ in holder:
            code=re.sub(r'(?<![\w.])'+s_+r'\s*\.\s*'+os_+r'\s*\.', os_+'.', code)
        for s,hs in renames.items():
            # holder forms S.H. / S.instance. / S.Other.
            code=re.sub(r'(?<![\w.])'+s+r'\s*\.\s*(?:instance|'+hs+r')\s*\.', hs+'.', code)
            code=re.sub(r'(?<![\w.])'+s+r'\b', hs, code)
        return code
    rest2=code_sub(rest,fn) if (renames or holder) else rest
    new=head+rest2
    if new!=src:
        open(path,'w',encoding='utf-8').write(new); changed+=1
        log.append(f'file {path} imports={ren_imports} renames={renames} add={add}')
print('aliases',len(alias),'changed',changed)
print('skipped groups',skipped_groups)
print('\n'.join(problems))
open('/tmp/alias_repoint.log','w').write('\n'.join(log))
json.dump(alias,open('/tmp/alias_map.json','w'),indent=0)
# fully qualified uses of an alias in code become the home's name
pat=re.compile(r'(?<![\w.])('+'|'.join(re.escape(a) for a in sorted(alias,key=len,reverse=True))+r')\b')
for dp,dn,fns in os.walk(ROOT):
  for fn in fns:
    if not fn.endswith('.java'): continue
    p=os.path.join(dp,fn); s0=open(p,encoding='utf-8').read()
    t=code_sub(s0, lambda c: pat.sub(lambda m: alias[m.group(1)], c))
    if t!=s0: open(p,'w',encoding='utf-8').write(t)
